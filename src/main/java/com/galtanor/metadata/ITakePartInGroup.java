/*
 * Exposes one accessor returning the object's TakePartInGroup value.
 */
package com.galtanor.metadata;

import com.galtanor.util.TakePartInGroup;

public interface ITakePartInGroup {
	TakePartInGroup getIsInGroup();
}
