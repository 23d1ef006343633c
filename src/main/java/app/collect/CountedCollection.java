/*
 * size() is final and returns count(), so subclasses supply count() rather than overriding size().
 */
package app.collect;

import java.util.AbstractCollection;
import java.util.Collection;

import common.Countable;

/**
 * 统计集合
 *
 */
public abstract class CountedCollection<T> extends AbstractCollection<T> implements
		Collection<T>, Countable {

	@Override
	public final int size() {
		return count();
	}

	public abstract int count();

}
