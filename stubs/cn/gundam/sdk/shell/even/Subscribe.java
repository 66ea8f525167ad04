/*
 * Stand-in for the UC game SDK's handler mark (cn.gundam.sdk.shell.even.Subscribe): the event
 * number a receiver method answers to. Kept at run time, since UCGameSdk finds handlers by it.
 */
package cn.gundam.sdk.shell.even;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    int event();
}
