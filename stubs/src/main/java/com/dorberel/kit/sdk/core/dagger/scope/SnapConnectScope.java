// Stand-in for Snap Kit (core and login, package renamed com.dorberel.kit.sdk; not served): the scope of the kit's shared objects.
package com.dorberel.kit.sdk.core.dagger.scope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface SnapConnectScope {
}
