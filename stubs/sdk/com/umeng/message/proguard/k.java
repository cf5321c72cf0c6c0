// Stand-in for the Umeng push SDK's holder of the exception that PushAgent.addAlias declares (k.e).
package com.umeng.message.proguard;

public class k {

	public static class e extends Exception {
	}
}
