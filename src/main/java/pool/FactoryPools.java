/*
 * Builds object pools on top of the androidx Pools classes. A FactoryPool wraps another pool,
 * creates objects with a Factory when that pool is empty and runs a Resetter on each object handed
 * back. For Poolable objects, release marks the ReleaseGuard as released and acquire clears it, so
 * holders can call checkNotReleased. The create methods differ in the wrapped pool (SimplePool or
 * the thread-safe SynchronizedPool) and the resetter; list pools clear each list on release.
 */
package pool;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 带工厂和重置器的对象池
 * 关键点:归还时会调用重置器
 */
public abstract class FactoryPools {
    
    /**
     * Called only when the wrapped pool has no free object.
     */
    public static interface Factory<T>{
        T create();
    }

    /**
     * 在归还对象的时候,要进行reset
     * @param <T> 池中对象的类型
     */
    public static interface Resetter<T>{
        void reset(T t);
    }

    /**
     * 提供ReleaseGuard,用来标记对象是否已经被归还
     */
    public static interface Poolable{
        ReleaseGuard getReleaseGuard();
    }


    /**
     * 不做任何重置的Resetter
     */
    public static final Resetter noOpResetter = new Resetter() {
        @Override
        public void reset(Object t) {
            //no op
        }
    };
    
    
    public static <T> Pools.Pool<T> createPool(Pools.Pool<T> pools, Factory<T> factory){
        return createPoolWithResetter(pools, factory, FactoryPools.getNoOpResetter());
    }


    public static <T> Pools.Pool<T> createPoolWithResetter(Pools.Pool<T> pools, Factory<T> factory, Resetter<T> resetter) {
        return new FactoryPool<T>(pools, factory, resetter);
    }

    //返回不做任何重置的Resetter
    public static <T> Resetter<T> getNoOpResetter() {
        return noOpResetter;
    }


    public static <T> Pools.Pool<T> createSimplePool(int maxSize, Factory<T> factory){
        //需要支持的size和创建对象的factory
        return createPool(new Pools.SimplePool<T>(maxSize),factory);
    }

    //线程安全的池子
    public static <T> Pools.Pool<T> createSynchronizedPool(int maxSize, Factory<T> factory){
        return createPool(new Pools.SynchronizedPool<T>(maxSize),factory);
    }

    //默认的list池子
    public static <T> Pools.Pool<List> createListPool(){
        final int defaultSize=20;
        return createListPoolOfSize(defaultSize);
    }

    //返回list类型的池子,归还时清空list
    public static <T> Pools.Pool<List> createListPoolOfSize(int size){
        return createPoolWithResetter(new Pools.SynchronizedPool<List>(size),
                new Factory<List>() {
                    @Override
                    public List create() {
                        return new ArrayList();
                    }
                }, new Resetter<List>() {
                    @Override
                    public void reset(List t) {
                        clearList(t);
                    }

                    private void clearList(List list) {
                        list.clear();
                    }
                });
    }


    /**
     * 包装另一个池子,池子为空时用工厂创建对象,归还时先重置
     */
    public final static class FactoryPool<T> implements Pools.Pool<T>{

        public final Pools.Pool<T> pool;
        public final Resetter<T> resetter;
        public final Factory<T> factory;

        public FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter){
            this.pool=pool;
            this.factory=factory;
            this.resetter=resetter;
        }

        @Override
        public T acquire() {
            // The wrapped pool returns null when empty, and a new object is then created. acquire
            // never returns null unless the factory does.
            T result=pool.acquire();
            if(result==null){
                result=factory.create();//没有的话就用工厂创建
                // The check skips building the log string unless verbose logging is on for the
                // tag.
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }

            }
            // Clearing the flag here means an object taken back out of the pool passes
            // checkNotReleased again.
            if (result instanceof Poolable) {
                ((Poolable) result).getReleaseGuard().setReleased(false);//标记为未归还
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getReleaseGuard().setReleased(true);
            }
            // The flag and the reset happen before the wrapped pool decides. If that pool is full
            // it returns false, and the object, already reset, is simply not kept.
            resetter.reset(instance);//归还的时候reset一下做准备
            return pool.release(instance);//然后归还到池子
        }
    }

    private static final String TAG="FactoryPools";
}
