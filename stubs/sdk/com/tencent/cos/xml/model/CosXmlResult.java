// Stand-in for Tencent COS's result base (not served by any registry here).
package com.tencent.cos.xml.model;

public class CosXmlResult {
}
