/*
 * Buffers frames in a bounded deque. put counts every call, keeps fewer frames as the queue fills,
 * refuses frames while a time block is active, and never waits when the deque is full. take waits
 * up to 200 ms and returns null when nothing arrives. The lock object is used only by clear.
 */
package liveness;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import logging.Logger;

public class FrameBuffer
{
  public LinkedBlockingDeque<FrameData> queue;
  /**
   * Starts at construction time, so isBlocked stays false until this field is set to a later
   * moment.
   */
  public long blockedUntil = System.currentTimeMillis();
  public int capacity;
  public Long putCount = Long.valueOf(0L);
  public Object lock = new Object();
  
  public FrameBuffer(int countMax)
  {
    // The capacity bounds the deque, so offer fails instead of growing once countMax frames are
    // held.
    this.queue = new LinkedBlockingDeque(countMax);
    this.capacity = countMax;
  }
  
  public FrameData take()
    throws InterruptedException
  {
    if (this.queue == null) {
      return null;
    }
    FrameData frame;
    try
    {
      // Waits at most 200 ms; null here means no frame arrived in that time.
      frame = this.queue.poll(200L, TimeUnit.MILLISECONDS);
    }
    catch (NullPointerException e)
    {
      Logger.error("FrameBuffer", "buffer take: ", e);
      return null;
    }
    if (frame == null) {
      return null;
    }
    return frame;
  }
  
  // The fuller the queue, the fewer frames are kept
  public final boolean shouldSample(long count)
  {
    boolean result = false;
    
    // With capacity 10, 6 queued frames give 0.6, so n is 2 and only even put counts pass; 9
    // queued frames give 0.9, so n is 4.
    double fullRatio = (float) this.queue.size() / this.capacity;
    if (fullRatio < 0.5D)
    {
      result = true;
    }
    else
    {
      int n;
      if ((fullRatio >= 0.5D) && (fullRatio < 0.8D)) {
        n = 2;
      } else if ((fullRatio >= 0.8D) && (fullRatio < 0.9D)) {
        n = 3;
      } else if (fullRatio >= 0.9D) {
        n = 4;
      } else {
        n = 100000;
      }
      result = count % n == 0L;
    }
    return result;
  }
  
  public boolean put(FrameData frame)
  {
    if (this.queue == null) {
      return false;
    }
    try
    {
      // Counted before any check, so rejected frames still advance the sampling sequence.
      this.putCount = Long.valueOf(this.putCount.longValue() + 1L);
      boolean sampled = shouldSample(this.putCount.longValue());
      boolean blocked = isBlocked();
      // Short-circuit order means offer runs only for sampled, unblocked frames, and offer returns
      // false rather than waiting when the deque is full.
      return (sampled) && (!blocked) && (this.queue.offer(frame));
    }
    catch (NullPointerException e)
    {
      Logger.error("FrameBuffer", "buffer put:", e);
    }
    return false;
  }
  
  public void clear()
  {
    if (this.queue == null) {
      return;
    }
    synchronized (this.lock)
    {
      try
      {
        this.queue.clear();
      }
      catch (NullPointerException localNullPointerException) {}
    }
  }
  
  /**
   * True while the current time is still before blockedUntil, meaning frames are refused until that
   * moment.
   */
  public final boolean isBlocked()
  {
    return System.currentTimeMillis() < this.blockedUntil;
  }
}
