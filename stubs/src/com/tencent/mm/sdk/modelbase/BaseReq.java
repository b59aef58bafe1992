// Stand-in for the WeChat SDK (not served by Maven Central under this package): a request the
// app hands to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
