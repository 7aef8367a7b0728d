/*
 * Checks the Redis-backed lock component from two sides: the test thread holds or releases keys,
 * and a helper tries the same key on another thread. The outcomes follow from locks belonging to
 * the thread that took them. The same thread can lock a key twice and must unlock it twice, while
 * another thread's tryLock fails for as long as any hold remains. Keys carry a random UUID so runs
 * never share a key.
 */
package com.syrizo.wework.link.common.component;

import static org.assertj.core.api.Assertions.assertThat;

import com.google.common.collect.Lists;
import com.syrizo.wework.link.common.enums.RedissonLockType;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class RedisDLockTest {

    @Autowired
    private RedisDLock lock;

    /**
     * supplyAsync runs on the common pool, a thread other than the test's, so a key held by the
     * test thread is seen as taken there. join blocks for the result and wraps any thrown
     * exception in a CompletionException.
     */
    private boolean tryLockElsewhere(String key) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // Unlocks straight after trying, so a key this thread got is free again when the
                // helper returns.
                boolean locked = lock.tryLock(key, 100);
                lock.unlock(key);
                return locked;
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }).join();
    }

    @Test
    void lockHoldsOtherThreadsOffUntilUnlocked() throws InterruptedException {
        String key = "test-" + UUID.randomUUID();
        // The check reports whether any holder has the key, not just the calling thread.
        assertThat(lock.checkExistLock(key)).isFalse();
        lock.lock(key);
        assertThat(lock.checkExistLock(key)).isTrue();
        assertThat(tryLockElsewhere(key)).isFalse();
        lock.unlock(key);
        assertThat(lock.checkExistLock(key)).isFalse();
        assertThat(tryLockElsewhere(key)).isTrue();
    }

    @Test
    void fairLockAndBlankKey() throws InterruptedException {
        String key = "test-fair-" + UUID.randomUUID();
        // The fair variant is taken with a wait time and reports success just like tryLock does.
        assertThat(lock.lock(key, RedissonLockType.FairLock, 100)).isTrue();
        assertThat(lock.checkExistLock(key)).isTrue();
        assertThat(tryLockElsewhere(key)).isFalse();
        lock.unlock(key);
        assertThat(lock.checkExistLock(key)).isFalse();
        // A blank key is refused with false rather than locked.
        assertThat(lock.tryLock(" ", 100)).isFalse();
    }

    @Test
    void aKeyLockedTwiceIsFreeAfterTwoUnlocks() throws InterruptedException {
        String key = "test-twice-" + UUID.randomUUID();
        lock.lock(key);
        // The second lock by the same thread returns at once instead of blocking.
        lock.lock(key);
        lock.unlock(key);
        // One of the two holds remains, so another thread still cannot get the key.
        assertThat(tryLockElsewhere(key)).isFalse();
        lock.unlock(key);
        assertThat(lock.checkExistLock(key)).isFalse();
    }

    @Test
    void tryLockKeepsItsTimeoutWhileAnotherThreadWaitsForTheKey() throws Exception {
        String key = "test-wait-" + UUID.randomUUID();
        // Two threads: one blocks in lock behind the test thread, the other then tries with a
        // timeout.
        ExecutorService pool = Executors.newFixedThreadPool(2);
        lock.lock(key);
        Future<Object> waiter = pool.submit(() -> {
            lock.lock(key);
            lock.unlock(key);
            return null;
        });
        // Gives the waiter time to be blocked on the key before the try starts; the try must then
        // give up within its own wait and not queue behind the waiter.
        Thread.sleep(300);
        Future<Boolean> tried = pool.submit(() -> lock.tryLock(key, 100));
        assertThat(tried.get(5, TimeUnit.SECONDS)).isFalse();
        // Releasing lets the waiter take and free the key, and get then confirms it finished.
        lock.unlock(key);
        waiter.get(5, TimeUnit.SECONDS);
        pool.shutdown();
    }

    @Test
    void multiLockTakesEveryKey() throws InterruptedException {
        String a = "test-a-" + UUID.randomUUID();
        String b = "test-b-" + UUID.randomUUID();
        // Keys come unsorted and with a duplicate, and all of them end up held.
        lock.multiLock(Lists.newArrayList(b, a, a));
        assertThat(tryLockElsewhere(a)).isFalse();
        assertThat(tryLockElsewhere(b)).isFalse();
        // One unlock per distinct key releases everything, duplicate included.
        lock.unlockMultiLock(Lists.newArrayList(a, b));
        assertThat(tryLockElsewhere(a)).isTrue();
        // tryMultiLock takes every listed key at once.
        assertThat(lock.tryMultiLock(Lists.newArrayList(a, b), 100)).isTrue();
        assertThat(lock.checkExistLock(b)).isTrue();
        lock.unlockMultiLock(Lists.newArrayList(b, a));
        assertThat(lock.checkExistLock(b)).isFalse();
    }
}
