package cn.j.guang.ui.event;

/**
 * One user action for the statistics log: what was done to which item, from which screen.
 */
public class ActionEvent {

    public String action;
    public String typeId;
    public String subTypeId;
    public String itemId;
    public String template;
    public String from;

    public ActionEvent(String action, String typeId, String subTypeId, String itemId, String template, String from) {
        this.action = action;
        this.typeId = typeId;
        this.subTypeId = subTypeId;
        this.itemId = itemId;
        this.template = template;
        this.from = from;
    }

    @Override
    public String toString() {
        return "action=" + action + " type=" + typeId + " subType=" + subTypeId + " item=" + itemId
                + " template=" + template + " from=" + from;
    }
}
