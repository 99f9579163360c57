/* Stands in for the Alibaba SDK's UploadComponent; UploadTask only takes its name as a log tag. */
package com.alibaba.sdk.android.upload;

public class UploadComponent {
}
