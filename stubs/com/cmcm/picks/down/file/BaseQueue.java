/* Stands in for the Cheetah download SDK's BaseQueue: the marker of an item that a BaseQueueManager queue holds. */
package com.cmcm.picks.down.file;

import java.io.Serializable;

public interface BaseQueue extends Serializable {
}
