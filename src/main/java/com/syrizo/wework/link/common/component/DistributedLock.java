package com.syrizo.wework.link.common.component;

import java.util.Collection;

/**
 * 分布式锁
 */
public interface DistributedLock {

	/**
	 * 尝试获取锁的超时时间
	 */
	static final long timeoutMillSec = 0;

	/**
	 * 阻塞式获取锁
	 */
	public void lock(String key) throws InterruptedException;


	/**
	 * 在超时时间内尝试获取锁
	 * @param key
	 * @return
	 * @throws InterruptedException
	 */
	public boolean tryLock(String key, long timeoutMillSec) throws InterruptedException;


	/**
	 * 放锁
	 */
	public void unlock(String localKey);


	/**
	 * 对多个key阻塞式加锁
	 * 
	 * @param keys
	 */
	public void multiLock(Collection<String> keys) throws InterruptedException;




	/**
	 * 在超时时间内尝试对多个key加锁
	 *
	 * @param keys
	 */
	public boolean tryMultiLock(Collection<String> keys,long timeoutMillSec) throws InterruptedException;


	/**
	 * multiLock释放锁
	 *  @param keys
	 */
	public void unlockMultiLock(Collection<String> keys);

	/**
	 * 检查是否存在锁
	 * @param key
	 * @return
	 */
	boolean checkExistLock(String key);
}
