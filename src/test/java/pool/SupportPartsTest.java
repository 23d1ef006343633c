package pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.core.util.Pools;

import app.collect.CountedList;
import app.collect.CountedSet;
import app.crash.handler.UncaughtExceptionHandlerCompat;

import com.tencent.authsdk.widget.LoadingTextView;

import coroutine.EmptyContext;
import coroutinex.ExceptionHandlerSpec;

import kotlin.coroutines.CoroutineContext;

import image.ImageHolder;

import loading.DotAnimator;

import org.fensadex.bdc.auths.RoundSurfaceView;
import org.fensadex.bdc.bean.SPUtils;
import org.fensadex.bdc.bean.UserManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SupportPartsTest {

    static class Item implements FactoryPools.Poolable {
        final ReleaseGuard guard = ReleaseGuard.create();

        @Override
        public ReleaseGuard getReleaseGuard() {
            return guard;
        }
    }

    @Test
    public void poolHandsBackTheReleasedObjectAndGuardsIt() {
        // The pool marks an item's guard on release, so checkNotReleased throws until the item is
        // acquired again.
        Pools.Pool<Item> pool = FactoryPools.createSimplePool(2, Item::new);
        Item item = pool.acquire();
        assertTrue(pool.release(item));
        try {
            item.getReleaseGuard().checkNotReleased();
            throw new AssertionError("released item passed the guard");
        } catch (IllegalStateException expected) {
        }
        // The pool returns the very instance that was released, and acquiring it lifts the
        // released mark checked next.
        assertSame(item, pool.acquire());
        item.getReleaseGuard().checkNotReleased();

        Pools.Pool<List> lists = FactoryPools.createListPool();
        List list = lists.acquire();
        list.add("x");
        lists.release(list);
        // A list taken from the list pool comes back empty even after items were added before its
        // release.
        assertTrue(lists.acquire().isEmpty());
    }

    @Test
    public void uncaughtExceptionReachesTheHandlerElementByItsKey() throws Exception {
        // This one object is both the context and its only element, so get by KEY returns the
        // context itself.
        CoroutineContext context = new UncaughtExceptionHandlerCompat();
        ExceptionHandlerSpec handler = (ExceptionHandlerSpec) context.get(ExceptionHandlerSpec.KEY);
        assertSame(context, handler);
        assertNull(context.get(new CoroutineContext.Key() {}));
        assertNull(EmptyContext.INSTANCE.get(ExceptionHandlerSpec.KEY));
        List<Object> folded = new ArrayList<>();
        // Folding a single-element context visits only the handler, once.
        context.fold(folded, (acc, element) -> {
            ((List<Object>) acc).add(element);
            return acc;
        });
        assertEquals(Collections.singletonList(handler), folded);
        // On API 27 the handler looks for the platform pre-handler; this JVM's Thread has none.
        int sdk = android.os.Build.VERSION.SDK_INT;
        // SDK_INT is static final, so it is set by reflection and restored in finally for later
        // tests in the same JVM.
        ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 27);
        try {
            handler.handleException(context, new IllegalStateException("uncaught"));
            assertNull(((UncaughtExceptionHandlerCompat) handler).getPreHandler());
        } finally {
            ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void countedCollectionsSizeByCount() {
        // A mutable copy is needed, because List.of alone would throw
        // UnsupportedOperationException from removeAt.
        List<String> backing = new ArrayList<>(List.of("a", "b", "c"));
        CountedList<String> list = new CountedList<String>() {
            @Override
            public int count() {
                return backing.size();
            }

            @Override
            public String removeAt(int index) {
                return backing.remove(index);
            }

            @Override
            public String get(int index) {
                return backing.get(index);
            }
        };
        // remove(int) goes through removeAt, and size follows count(): 3 items less 1 gives 2.
        assertEquals("b", list.remove(1));
        assertEquals(2, list.size());
        CountedSet<String> set = new CountedSet<String>() {
            @Override
            public int count() {
                return 1;
            }

            @Override
            public Iterator<String> iterator() {
                return Collections.singleton("z").iterator();
            }
        };
        assertTrue(set.contains("z"));
        assertEquals(1, set.size());
    }

    @Test
    public void userAuthIsSavedReadAndCleared() {
        assertEquals("", UserManager.getKeyAuth());
        UserManager.saveAuthInfo("token-1");
        assertEquals("token-1", UserManager.getKeyAuth());
        SPUtils.getGAAuthInstance().put("bean", Collections.singletonMap("name", "li"));
        assertEquals("li", SPUtils.getGAAuthInstance().getObject("bean", java.util.Map.class).get("name"));
        UserManager.reoveAuthInfo();
        assertFalse(SPUtils.getGAAuthInstance().contains(UserManager.KEY_AUTH));
    }

    @Test
    public void viewsDrawTheirPart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShapeDrawable drawable = new ShapeDrawable();
        ImageView imageView = new ImageView(activity);
        ImageHolder holder = new ImageHolder(imageView, android.R.drawable.ic_menu_camera, drawable);
        holder.setAlpha(0.5f);
        // Half of the full alpha of 255 is 127.5, which is stored as 127.
        assertEquals(127, drawable.getAlpha());
        holder.setDrawableRes(activity, android.R.drawable.ic_menu_delete);
        // The new drawable takes over the alpha, which may differ from 127 by one through
        // rounding.
        assertTrue(holder.drawable != drawable && Math.abs(holder.drawable.getAlpha() - 127) <= 1);

        LoadingTextView dots = new LoadingTextView(activity);
        activity.setContentView(dots);
        dots.setText("加载中");
        new DotAnimator(dots).run();
        // Advancing the main looper by 5 seconds runs every step the animator posts, ending at
        // three dots.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("加载中...", dots.getText().toString());

        RoundSurfaceView round = new RoundSurfaceView(activity, null);
        round.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        assertEquals(150, round.center.x);
        assertEquals(200, round.center.y);
        assertEquals(150, round.radius);
        round.draw(new Canvas(Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888)));
        android.graphics.RectF bounds = new android.graphics.RectF();
        round.clipPath.computeBounds(bounds, true);
        // A center of (150, 200) and a radius of 150 bound the circle from x 0 to 300 and from y
        // 200 - 150 = 50 to 200 + 150 = 350.
        assertEquals(new android.graphics.RectF(0, 50, 300, 350), bounds);
    }
}
