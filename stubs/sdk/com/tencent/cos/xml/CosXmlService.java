// Stand-in for Tencent COS's upload service (com.tencent.cos.xml, not served by any registry here).
// A plain stand-in: there is no COS service to reach, so every upload reports a client failure on a
// background thread.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;

public class CosXmlService {
    private final CosXmlServiceConfig config;
    private final QCloudCredentialProvider credentialProvider;

    public CosXmlService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    public void putObjectAsync(CosXmlRequest request, CosXmlResultListener listener) {
        new Thread(() -> listener.onFail(request,
                new CosXmlClientException("COS is not reachable from this build"), null)).start();
    }
}
