/*
 * Flag that pooled objects expose through Poolable. FactoryPool sets it when the object goes back
 * and clears it on acquire, and checkNotReleased throws IllegalStateException while it is set.
 * create returns the implementation below.
 */
package pool;

/**
 * @desc 记录对象是否已经被归还,用来检查对象归还后不再被使用
 */
public abstract class ReleaseGuard {
    public ReleaseGuard(){

    }

    /**
     * 创建个示例
     * @return ReleaseGuard
     */
    public static ReleaseGuard create(){
        return new ReleaseGuardImpl();
    }

    /**
     * 记录归还状态的实现
     */
    public static class ReleaseGuardImpl extends ReleaseGuard{
        //boolean类型的值的读写都是原子的(非long和double类型)==>volatile的可见性
        public volatile boolean released;

        public ReleaseGuardImpl(){
            super();
        }
        @Override
        public void setReleased(boolean released) {
            this.released = released;
        }

        @Override
        public void checkNotReleased() {
            if(released){
                throw new IllegalStateException("Already released");
            }
        }
    }

    public abstract void setReleased(boolean released);

    public abstract void checkNotReleased();
}
