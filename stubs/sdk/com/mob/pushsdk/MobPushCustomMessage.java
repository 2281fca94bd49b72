// Stand-in for MobPush's custom (pass-through) message (com.mob.pushsdk, not served by any registry here).
package com.mob.pushsdk;

public class MobPushCustomMessage {
}
