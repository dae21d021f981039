package ctd.net.rpc.async;

import ctd.annotation.RpcService;

import java.util.List;

/**
 * 异步调用任务注册表，保存异步任务
 * 
 */
public interface AsyncTaskRegistry {

    /**
     * 注册一个异步调用任务
     * 
     * @param task
     */
	@RpcService
    void add(AsyncTask task);
    
    /**
     * 配置异步任务执行器
     * @param executors
     */
    void setExecutors(List<AsyncTaskExecutor> executors);

    /**
     * 获取一个待执行任务
     * 
     * @return
     * @throws InterruptedException
     */
    AsyncTask take() throws InterruptedException;

    /**
     * 执行后通知注册表
     * @param task
     */
    void onTaskUpdate(AsyncTask task);

}
