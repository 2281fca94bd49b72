// Stand-in for Tencent Cloud's refreshing credential provider (not served by any registry here):
// subclasses fetch new credentials when asked.
package com.tencent.qcloud.core.auth;

public abstract class BasicLifecycleCredentialProvider implements QCloudCredentialProvider {
    public abstract QCloudLifecycleCredentials fetchNewCredentials() throws Exception;
}
