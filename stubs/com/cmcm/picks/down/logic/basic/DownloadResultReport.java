/*
 * Stands in for the Cheetah download SDK's DownloadResultReport, which reported each download's
 * result to Cheetah's servers. DownLoadAppManager only creates and drops it; nothing is sent.
 */
package com.cmcm.picks.down.logic.basic;

public class DownloadResultReport {
}
