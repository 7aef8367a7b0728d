/*
 * Collects per-id retry statistics from operations that callers enqueue through putOpDto into a
 * bounded queue. A single consumer thread takes each operation and applies it to a shared map: a
 * failure adds to the count, while a success or timeout ends the entry and logs it. A scheduled
 * sweep every 60 seconds, starting 600 seconds after init, evicts entries older than an hour and
 * logs them. init must run before anything is processed, and destory clears the run flag.
 */
package com.syrizo.wework.link.common.component;

import com.google.common.collect.Maps;
import com.google.common.collect.Queues;
import com.syrizo.wework.link.common.dto.RetryStatisticDto;
import com.syrizo.wework.link.common.dto.StatisticsOpDto;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * @Description 统计容器
 **/
@Scope("singleton")
@Component
public class StatisticsContainer {

    private static final Logger log = LoggerFactory.getLogger("retryEnd");

    /**
     * This map is read and written by both the consumer thread and the sweep thread, which is why
     * it is a concurrent map.
     */
    private final  Map<Long, RetryStatisticDto> MAP = Maps.newConcurrentMap();

    private final  ArrayBlockingQueue<StatisticsOpDto> QUEUE = Queues.newArrayBlockingQueue(10000);

    private final AtomicBoolean run = new AtomicBoolean(true);

    private ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();

    public void putOpDto(StatisticsOpDto opDto){
        try {
            // offer returns false instead of blocking when all 10000 slots are taken, so that
            // operation is lost without a log line.
            QUEUE.offer(opDto);
        } catch (Exception e) {
            log.error("offer fail",e);
        }
    }

    private Thread thread = new Thread(()->{
       // The run flag is checked once per item, before take is called again.
       while (run.get()){
           StatisticsOpDto item = null;
           try {
               //如果阻塞队列中没有数据，take()方法将一直阻塞，直到队列中有数据。
               item = QUEUE.take();
           } catch (InterruptedException e) {
               e.printStackTrace();
           }
           // item is still null only when take was interrupted.
           if (item == null) {
               continue;
           }
           try {
               deal(item);
           } catch (Exception e) {
               log.error("deal with error",e);
           }
       }
    });

    private void deal(StatisticsOpDto opDto){
        if(opDto == null){
            return;
        }
        // opType 0 is a failed retry, 1 is a success and 2 is a timeout; any other value is
        // ignored.
        switch (opDto.getOpType()){
            case 0:
                retryFail(opDto.getId());
                break;
            case 1:
                retrySucess(opDto.getId());
                break;
            case 2:
                timeout(opDto.getId());
                break;
            default:
                break;
        }
    }

    private void retryFail(long id){
        // Storing the dto creates the entry on the first failure; later failures keep adding to
        // the same counter.
        RetryStatisticDto dto = MAP.getOrDefault(id,new RetryStatisticDto());
        dto.getCounter().incrementAndGet();
        MAP.put(id,dto);
    }

    private void retrySucess(long id){
        // Example: fail, fail, then success for one id gives a counter of 3, stopReason 1, and one
        // log line.
        RetryStatisticDto dto = MAP.getOrDefault(id,new RetryStatisticDto());
        dto.getCounter().incrementAndGet();
        dto.setEndTime(new Date());
        dto.setStopReason(1);
        MAP.remove(id);
        printLog(dto,id);
    }

    private void timeout(long id){
        RetryStatisticDto dto = MAP.getOrDefault(id,new RetryStatisticDto());
        dto.getCounter().incrementAndGet();
        dto.setEndTime(new Date());
        dto.setStopReason(2);
        MAP.remove(id);
        // A counter of 1 means no failure was recorded before the timeout, so nothing is logged.
        if(dto.getCounter().get() == 1){
            return;
        }
        printLog(dto,id);
    }

    private void printLog(RetryStatisticDto dto,long id){
        log.info("finish retry stopReason={},retryTimes={},wasteTime={},id={}",dto.getStopReason(),dto.getCounter().get(),(dto.getEndTime().getTime()-dto.getStartTime().getTime()),id);
    }

    /**
     * 1000*60*60 ms is one hour, the age beyond which the sweep evicts an entry.
     */
    private long timeoutMilSec = 1000*60*60;

    @PostConstruct
    public void init() {

        thread.start();
        // With a fixed delay, the next sweep starts 60 s after the previous one ends. Removing
        // through the iterator is allowed on the concurrent map while the consumer thread keeps
        // updating it.
        scheduledExecutor.scheduleWithFixedDelay(() -> {
            try {
                long now = System.currentTimeMillis();
                Iterator<Map.Entry<Long, RetryStatisticDto>> it = MAP.entrySet().iterator();
                while (it.hasNext()){
                    Map.Entry<Long, RetryStatisticDto> item = it.next();
                    long key = item.getKey();
                    RetryStatisticDto retryStatisticDto = item.getValue();
                    if(now - retryStatisticDto.getStartTime().getTime() > timeoutMilSec){
                        //超时移除并记录
                        it.remove();
                        printLog(retryStatisticDto,key);
                    }
                }
            }catch (Exception e){
                log.error("execute with error",e);
            }
        }, 600,60, TimeUnit.SECONDS);
        log.info("start to statistics");
    }

    @PreDestroy
    public void destory(){
        // compareAndSet switches the flag only once, so repeated calls have no further effect.
        run.compareAndSet(true,false);
    }

}
