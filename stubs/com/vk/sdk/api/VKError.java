// Stand-in for the VK SDK's error: VK's error code and message, or VK_CANCELED / VK_REQUEST_FAILED.
package com.vk.sdk.api;

public class VKError {
    public static final int VK_CANCELED = -102;
    public static final int VK_REQUEST_FAILED = -105;

    public final int errorCode;
    public final String errorMessage;

    public VKError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
