/* Stands in for the Cheetah download SDK's AppCostants: the columns of marketdownloadingapplist (DownloadModel.downloadsql). */
package com.cmcm.picks.down.db;

public class AppCostants {

	public static final String[] AllDownloadingAppColumns_array = { "id", "appid", "appname", "apppackage_name",
			"appdownloadurl", "downloadedsize", "apptempfilelocalpath", "progressnum", "appsize", "patch_size",
			"appstate", "applogourl", "appisupgrade", "appversionname", "appvercode", "appsignature",
			"signature_type", "marketname", "download_success_time", "marketapp_id", "head_length",
			"reported_begin" };
}
