// Stand-in for Tencent COS's request base (not served by any registry here).
package com.tencent.cos.xml.model;

public abstract class CosXmlRequest {
}
