/*
 * An AbstractSet whose final size() returns the abstract count() that subclasses implement.
 */
package app.collect;

import java.util.AbstractSet;
import java.util.Set;

import common.Countable;

/**
 * 统计类型
 *
 */
public abstract class CountedSet<T> extends AbstractSet<T> implements Set<T>, Countable {

	@Override
	public final int size() {
		return count();
	}

	public abstract int count();

}
