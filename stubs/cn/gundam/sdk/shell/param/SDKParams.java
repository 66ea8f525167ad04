/*
 * Stand-in for the UC game SDK's parameter map (cn.gundam.sdk.shell.param.SDKParams).
 */
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
