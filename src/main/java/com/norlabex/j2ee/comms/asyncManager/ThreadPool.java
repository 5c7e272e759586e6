/*
 * Spring configuration supplying the taskExecutor bean that AsynchronousManagerImpl looks up,
 * sized from three system properties read when the bean is created.
 */
package com.norlabex.j2ee.comms.asyncManager;

import com.norlabex.systemProperties.SystemProperties;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
@ComponentScan(basePackages = "com.norlabex.j2ee.comms.asyncManager")
public class ThreadPool { // for spring configuration
    
    private static final String CORE_POOL_SIZE = "AsyncThreadsPool.threadPool.corePoolSize";
    private static final String MAX_POOL_SIZE = "AsyncThreadsPool.threadPool.maxPoolSize";
    private static final String QUEUE_CAPACITY = "AsyncThreadsPool.threadPool.queueCapacity";
    
    @Bean
    public ThreadPoolTaskExecutor taskExecutor() { // for spring configuration
        final ThreadPoolTaskExecutor pool = new ThreadPoolTaskExecutor();
        // Threads beyond the core count are added only once the queue already holds queueCapacity
        // tasks; with the queue full and maxPoolSize threads busy, execute rejects the task.
        final int corePoolSize = SystemProperties.getValueAsInt(CORE_POOL_SIZE);
        final int maxPoolSize = SystemProperties.getValueAsInt(MAX_POOL_SIZE);
        final int queueCapacity = SystemProperties.getValueAsInt(QUEUE_CAPACITY);
    
        pool.setCorePoolSize(corePoolSize);
        pool.setMaxPoolSize(maxPoolSize);
        pool.setQueueCapacity(queueCapacity);
        // Shutdown lets running and queued tasks finish instead of interrupting them.
        pool.setWaitForTasksToCompleteOnShutdown(true);
        return pool;
    }
}
