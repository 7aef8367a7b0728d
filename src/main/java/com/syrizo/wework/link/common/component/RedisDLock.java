/*
 * Provides the DistributedLock operations on top of Redisson locks, where each Redis key is the
 * configured prefix plus the caller's key. Each thread keeps its own map of the locks it has
 * acquired. For a single lock the map key is the caller's unprefixed key; for a multi-lock it is a
 * hash of the sorted, distinct keys. The lock methods fill that map, and unlock and
 * unlockMultiLock look the lock up there, so a release only takes effect on the thread that
 * acquired it. checkExistLock does not use the map and asks Redis directly through a Lua script.
 */
package com.syrizo.wework.link.common.component;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.wework.link.common.enums.RedissonLockType;
import com.syrizo.wework.link.common.utils.HashUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.redisson.RedissonMultiLock;
import org.redisson.api.RLock;
import org.redisson.api.RScript;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Redis 分布式锁
 * 注意，当key重复获取锁会堵塞,因此一般加锁的时候需要动态设置key,key就是当前线程所需要的参数
 */
@Component
public class RedisDLock implements DistributedLock {

	private static final Logger log = LoggerFactory.getLogger(RedisDLock.class);

	@Autowired
	RedissonClient redisson;

	/**
	 * Prepended to every Redis key, including the one checked by checkExistLock, so that check
	 * sees the locks taken here.
	 */
	@Value("${spring.redis.key.prefix}")
	private String redisPrefix;

	/**
	 * Holds the locks acquired by the current thread. The ThreadLocal starts with no value, so
	 * every acquiring method creates a concurrent map on first use.
	 */
	ThreadLocal<Map<String,Lock>> lockThreadLocal = new ThreadLocal();



	/**
	 * Acquires one lock of the given type and caches it in the thread's map on success. A blank
	 * key returns false without touching Redis, and a null type fails the precondition with
	 * IllegalArgumentException.
	 */
	public boolean lock(String key, RedissonLockType lockType, long timeoutMillSec) throws InterruptedException {
		Preconditions.checkArgument(lockType != null,"lockType is null");
		if (StringUtils.isBlank(key)) {
			return false;
		}
		String redisKey = redisPrefix + key;
		Lock lock = null;
		// The lock map is per thread, so no shared JVM monitor is taken here; waiting between
		// callers with an equal key happens only on the Redis lock below.
		{
			Map<String,Lock> key2Locks = lockThreadLocal.get();
			if (key2Locks == null) {
				key2Locks = Maps.newConcurrentMap();
				lockThreadLocal.set(key2Locks);
			}
			// An existing entry is reused, so re-entry stays on the same Lock object; lockType
			// only matters when there is no entry yet.
			lock = key2Locks.get(key);
			if(lock == null){
				switch (lockType){
					case ReentrantLock:
						lock = redisson.getLock(redisKey);
						break;
					case  FairLock:
						lock = redisson.getFairLock(redisKey);
						break;
					// Any other lock type falls back to a plain Redisson lock.
					default:
						lock = redisson.getLock(redisKey);
				}
			}
			if (lock == null) {
				log.error("get lock is null,lock fail with key={}",key);
				throw new BusinessException(CommonErrorCode.BUSINESS_ERROR,"get lock is null,lock fail");
			}
			Boolean tryLock = true;
			// Example: a timeout of 500 waits up to 500 ms and may yield false, while 0 or a
			// negative value calls lock(), which waits without limit and leaves the result true.
			if (timeoutMillSec>0) {
				try {
					tryLock = lock.tryLock(timeoutMillSec, TimeUnit.MILLISECONDS);
				} catch (InterruptedException ie) {
					log.error("lock was interrupted",ie);
					throw ie;
				}
			}else{
				lock.lock();
			}
			// Only a held lock is cached, so a failed try leaves nothing for unlock to release.
			if (tryLock) {
				key2Locks.put(key, lock);
			}else{
				log.error("在等待时间内未获取到锁,redisKey={},timeoutMillSec={}",redisKey,timeoutMillSec);
			}
			return tryLock;
		}
	}


	@Override
	public void lock(String key) throws InterruptedException {
		// Passes the interface constant timeoutMillSec, which is 0, so this call blocks until the
		// lock is held.
		this.lock(key, RedissonLockType.ReentrantLock, timeoutMillSec);
	}

	@Override
	public boolean tryLock(String key, long timeoutMillSec) throws InterruptedException {
		// A timeout of 0 or less makes this a blocking lock that returns true.
		return this.lock(key, RedissonLockType.ReentrantLock, timeoutMillSec);
	}

	/**
	 * 解锁，必须保证在同一线程获取和释放才会生效
	 * 
	 * @param localKey
	 */
	@Override
	public void unlock(String localKey) {
		if (StringUtils.isBlank(localKey)) {
			return;
		}
		Map<String,Lock> key2Locks = lockThreadLocal.get();
		if (MapUtils.isEmpty(key2Locks)) {
			return;
		}
		Lock lock = key2Locks.get(localKey);
		// The entry is removed before unlock runs, so it is gone even if unlock throws. A single
		// RLock is put back while this thread still holds it after the release. Example: locking
		// "a" twice gives a hold count of 2; the first unlock leaves 1 and restores the entry, and
		// the second reaches 0 and leaves it removed. Multi-lock entries are never restored.
		if (lock!=null) {
			//remove
			key2Locks.remove(localKey);
			lock.unlock();
			if (!(lock instanceof RedissonMultiLock) && ((RLock) lock).isHeldByCurrentThread()) {
				key2Locks.put(localKey, lock);
			}
		}else{
			log.warn("thread without lock, not need to unlock");
		}
	}

	@Override
	public void multiLock(Collection<String> keys) throws InterruptedException {
		if (CollectionUtils.isEmpty(keys)) {
			return;
		}
		// Every key must be non-blank, otherwise an IllegalArgumentException is thrown before
		// anything is locked.
		keys.stream().forEach(key -> Preconditions.checkArgument(StringUtils.isNotBlank(key), "lock object can not be null or empty"));
		//对一个对象下的key进行加锁
		List<String> lockKeys = keys.stream().distinct().sorted().collect(Collectors.toList());
		//重复获取拿到相同的key
		String localKey = HashUtils.hash(lockKeys);
		Lock lock = null;
		// As in lock, no shared JVM monitor is taken; callers wait only on the Redis locks.
		{
			Map<String,Lock> lockMap = lockThreadLocal.get();
			if (lockMap == null) {
				lockMap = Maps.newConcurrentMap();
				lockThreadLocal.set(lockMap);
			}
			// Because the list is distinct and sorted, keys given as [b, a, a] or [a, b] map to
			// the same cached multi-lock; if there is no entry, a new multi-lock is built over all
			// the prefixed keys.
			lock = lockMap.get(localKey);
			if (lock == null) {
				lock = getRedissonMultiLock(lockKeys);
			}
			if (lock == null) {
				log.error("get lock is null,lock fail with key={}",keys);
				throw new BusinessException(CommonErrorCode.BUSINESS_ERROR,"get lock is null,lock fail");
			}
			log.info("key={} ready to lock",localKey);
			/**
			 * 获取锁
			 */
			lock.lock();
			boolean tryLock = true;
			if (tryLock) {
				lockMap.put(localKey, lock);
			}else{
				throw new BusinessException(CommonErrorCode.BUSINESS_ERROR,"在等待时间内未获取到锁");
			}
			log.info("key={} locked ",localKey);
		}
	}





	/**
	 * Uses the same key handling and caching as multiLock, but with a timeout above zero it waits
	 * at most that long and returns false if it fails; a null or empty collection returns false.
	 */
	@Override
	public boolean tryMultiLock(Collection<String> keys, long timeoutMillSec) throws InterruptedException {
		if (CollectionUtils.isEmpty(keys)) {
			return false;
		}
		keys.stream().forEach(key -> Preconditions.checkArgument(StringUtils.isNotBlank(key), "lock object can not be null or empty"));
		//对一个对象下的key进行加锁
		List<String> lockKeys = keys.stream().distinct().sorted().collect(Collectors.toList());
		//重复获取拿到相同的key
		String localKey = HashUtils.hash(lockKeys);
		Lock lock = null;
		// As in lock, no shared JVM monitor is taken; callers wait only on the Redis locks.
		{
			Map<String,Lock> lockMap = lockThreadLocal.get();
			if (lockMap == null) {
				lockMap = Maps.newConcurrentMap();
				lockThreadLocal.set(lockMap);
			}
			lock = lockMap.get(localKey);
			if (lock == null) {
				lock = getRedissonMultiLock(lockKeys);
			}
			if (lock == null) {
				log.error("get lock is null,lock fail with key={}",keys);
				throw new BusinessException(CommonErrorCode.BUSINESS_ERROR,"get lock is null,lock fail");
			}
			log.info("key={} ready to lock",localKey);
			Boolean tryLock = true;
			if (timeoutMillSec>0) {
				try {
					tryLock = lock.tryLock(timeoutMillSec, TimeUnit.MILLISECONDS);
				} catch (InterruptedException ie) {
					log.error("lock was interrupted",ie);
					throw ie;
				}
			}else{
				lock.lock();
			}
			if (tryLock) {
				lockMap.put(localKey, lock);
			}else{
				log.error("在等待时间内未获取到锁,lockKeys={},timeoutMillSec={}",lockKeys,timeoutMillSec);
			}
			log.info("key={} locked ",localKey);
			return tryLock;
		}
	}



	/**
	 * Creates one RLock per prefixed key and joins them with getMultiLock, so the result is held
	 * only when every key is held.
	 */
	private Lock getRedissonMultiLock(List<String> lockKeys) {
		List<RLock> subLocks = Lists.newArrayList();
		for (String lockKey : lockKeys) { 
			lockKey = redisPrefix + lockKey;
			subLocks.add(redisson.getLock(lockKey));
		}
		return redisson.getMultiLock(subLocks.toArray(new RLock[lockKeys.size()]));
	}

	/**
	 * Rebuilds the same local key as the lock methods and releases it through unlock, so it must
	 * run on the acquiring thread. Errors from the release are logged, while a blank key still
	 * throws from the precondition.
	 */
	@Override
	public void unlockMultiLock(Collection<String> keys) {
		if (CollectionUtils.isEmpty(keys)) {
			return;
		}
		keys.stream().forEach(key -> Preconditions.checkArgument(StringUtils.isNotBlank(key), "lock object can not be null or empty"));
		List<String> lockKeys = keys.stream().distinct().sorted().collect(Collectors.toList());
		//重复获取拿到相同的key
		String keyCode = HashUtils.hash(lockKeys);
		try {
			this.unlock(keyCode);
		} catch (Exception e) {
			log.error("unlock fail with error",e);
		}
	}

	/**
	 * The Lua script returns false when the key is missing and true when it is a hash with at
	 * least one field.
	 */
	static final String checkExistsScript = "if (redis.call('exists', KEYS[1]) == 0) then return false; end; " +
			"if (redis.call('hlen', KEYS[1]) > 0) then return true; end; return false;";

	/**
	 * 检查是否存在锁
	 * @param key
	 * @return
	 */
	@Override
	public boolean checkExistLock(String key) {
		// isEmpty rather than isBlank is used here, so a key of spaces is still looked up in
		// Redis.
		if (StringUtils.isEmpty(key)) {
			return false;
		}
		String redisKey = redisPrefix + key;
		// READ_ONLY mode is used because the script only runs exists and hlen.
		return (Boolean) redisson.getScript().eval(RScript.Mode.READ_ONLY,checkExistsScript,RScript.ReturnType.BOOLEAN, Lists.<Object>newArrayList(redisKey));
	}
}
