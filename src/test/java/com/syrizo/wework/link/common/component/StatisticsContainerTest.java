/*
 * Checks two background reporters by reading what they print to standard output, captured by
 * OutputCaptureExtension. The statistics container collects op records per id and prints one line
 * when an id stops, with the stop reason and the number of records. The thread-pool monitor prints
 * the pools added to it along with Hikari connection figures. Both print on their own schedule, so
 * assertions poll with Awaitility.
 */
package com.syrizo.wework.link.common.component;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.syrizo.wework.link.common.dto.StatisticsOpDto;
import com.syrizo.wework.link.common.utils.NamedThreadFactory;
import com.syrizo.wework.link.common.utils.ThreadPoolMonitorUtils;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@SpringBootTest
@ExtendWith(OutputCaptureExtension.class)
class StatisticsContainerTest {

    @Autowired
    private StatisticsContainer container;

    @Test
    void retriesAreCountedUntilSuccessOrTimeout(CapturedOutput output) {
        // Id 9001 gets three records ending with 1, so it is expected to print stopReason=1 and
        // retryTimes=3.
        container.putOpDto(new StatisticsOpDto(9001L, 0));
        container.putOpDto(new StatisticsOpDto(9001L, 0));
        container.putOpDto(new StatisticsOpDto(9001L, 1));
        // Id 9002 gets only a 2 and no earlier record; the last check expects it never to be
        // printed.
        container.putOpDto(new StatisticsOpDto(9002L, 2));
        // Id 9003 gets a 0 then a 2, expected as stopReason=2 with retryTimes=2 and some elapsed
        // time.
        container.putOpDto(new StatisticsOpDto(9003L, 0));
        container.putOpDto(new StatisticsOpDto(9003L, 2));
        // Printing is asynchronous, so the assertion is retried for up to 5 seconds.
        await().atMost(Duration.ofSeconds(5)).untilAsserted(() -> {
            assertThat(output.getOut()).contains("stopReason=1,retryTimes=3,");
            assertThat(output.getOut()).containsPattern("stopReason=2,retryTimes=2,wasteTime=\\d+,id=9003");
        });
        assertThat(output.getOut()).doesNotContain("id=9002");
    }

    @Test
    void monitorReportsAddedPoolsAndTheDataSource(CapturedOutput output) {
        // The thread factory's name is the label the monitor prints for this pool.
        ExecutorService pool = Executors.newFixedThreadPool(1, new NamedThreadFactory("statsTestPool"));
        ThreadPoolMonitorUtils.addToMonter(pool);
        // Polls for up to 15 seconds until both the pool and the data source lines have been
        // printed.
        await().atMost(Duration.ofSeconds(15)).untilAsserted(() -> {
            assertThat(output.getOut()).contains("线程池: statsTestPool");
            assertThat(output.getOut()).contains("hikariPool: activeConnections:");
        });
        pool.shutdown();
    }
}
