/*
 * Represents one provider endpoint, parsed by the inherited parse, plus the call statistics that
 * FastResponseBalance reads: a windowed average response time, a cumulative call count, the last
 * call timestamp and a last-connect-failed flag. addTimecost records a successful call,
 * setLastTimeout overwrites the average with the timeout, and setLastConnectFailed sets or clears
 * the flag. The url is handed to the registry's failed list only when the flag moves from false to
 * true.
 */
package ctd.net.rpc.desc.support;

import ctd.net.rpc.desc.Description;
import ctd.net.rpc.registry.ServiceRegistry;
import ctd.net.rpc.support.AbstractUrl;
import ctd.spring.AppDomainContext;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 实际服务的链接，包括统计数据
 */
public class ProviderUrl extends AbstractUrl implements Description {

    private static final long serialVersionUID = -4795468642059609441L;

    /**
     * 每10次服务调用重新计算一次服务响应平均时间
     */
    private static final int recaculate_times = 10;

    // beanName属性
    private String beanName;

    public String getBeanName() {
        return this.beanName;
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    // 当前周期服务调用次数
    private int currentTimes = 0;

    // 当前周期服务调用总时间
    private long currentTimecosts = 0;

    // 当前周期服务平均时间
    private double currentAvgTimecost = 0d;

    // 累积调用次数
    private AtomicLong cumulativeTimes = new AtomicLong(0);

    // 上一次调用的时间戳
    private long lastCallTime;

    // 上一次连接是否失败
    private AtomicBoolean lastConnectFailed = new AtomicBoolean(false);

    /**
     * Set only by the two-argument constructor; the one-argument constructor leaves it false.
     */
    private boolean isStatic;

    public ProviderUrl(String url, boolean isStatic) {
        this(url);
        this.isStatic = isStatic;
    }

    public ProviderUrl(String url) {
        parse(url);
    }

    /**
     * Host of a url, or of the url after the '@' of "beanName@url".
     */
    public static String parseHostFromUrl(String url) {
        return URI.create(url.substring(url.indexOf('@') + 1)).getHost();
    }

    public boolean isStatic() {
        return isStatic;
    }

    public String getDeployUrl() {
        try {
            // The platform requires UTF-8 support, so this catch is not expected to run.
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 服务调用成功，增加时间花费
     */
    public synchronized void addTimecost(long timecost, long lastCallTime) {
        this.currentTimes++;
        this.cumulativeTimes.incrementAndGet();
        // Windows hold 10 calls. Example: ten calls of 20 ms give an average of 20, and an
        // eleventh call of 50 ms restarts the window with count 1, total 50 and average 50.
        if (this.currentTimes > recaculate_times) {
            this.currentTimes = 1;
            this.currentTimecosts = timecost;
            this.currentAvgTimecost = timecost;
        } else {
            this.currentTimecosts += timecost;
            // The cast keeps fractions, so a total of 25 over 2 calls gives 12.5.
            this.currentAvgTimecost = (double) this.currentTimecosts
                    / this.currentTimes;
        }
        this.lastCallTime = lastCallTime;
    }

    public double getCurrentAvgTimecost() {
        return this.currentAvgTimecost;
    }

    public long getCumulativeTimes() {
        return this.cumulativeTimes.get();
    }

    public long getLastCallTime() {
        return this.lastCallTime;
    }

    public void setLastConnectFailed(boolean status) {
        // A failed connect also counts as a call and refreshes lastCallTime, so
        // FastResponseBalance no longer treats this url as long unused.
        this.cumulativeTimes.incrementAndGet();
        this.lastCallTime = System.currentTimeMillis();
        if (status) {
            // compareAndSet lets only the thread that moves the flag from false to true register
            // the url. Repeated failures therefore add it once, until a false call clears the
            // flag.
            if (this.lastConnectFailed.compareAndSet(false, status)) {
                ServiceRegistry registry = AppDomainContext.getRegistry();
                registry.addLastConnectFailedUrl(this);
            }
        } else {
            this.lastConnectFailed.set(status);
        }
    }

    public boolean isLastConnectFailed() {
        return this.lastConnectFailed.get();
    }

    public void setLastTimeout(long timeout) {
        this.cumulativeTimes.incrementAndGet();
        this.lastCallTime = System.currentTimeMillis();
        // The timeout replaces the average directly, so balancing sees this url as costing the
        // full timeout. The next addTimecost recomputes the average from its running totals, which
        // never included the timeout.
        this.currentAvgTimecost = timeout;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("url[");
        sb.append(url).append("]\n")
                .append("cumulativeTimes=" + cumulativeTimes.get())
                .append("currentAvgTimecost=" + currentAvgTimecost);
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        ProviderUrl that = (ProviderUrl) o;

        // Equality needs the inherited check, the url string and beanName. hashCode combines the
        // same three values with factor 31, so the two stay consistent.
        if (!url.equals(that.url))
            return false;
        return beanName.equals(that.beanName);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + url.hashCode();
        result = 31 * result + beanName.hashCode();
        return result;
    }
}
