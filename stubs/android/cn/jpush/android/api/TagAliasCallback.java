/*
 * Replacement for the push SDK's answer to setAliasAndTags, which no registry serves.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
