/*
 * Fans each before and after call out to a configured list of filters, in list order for both
 * phases. An exception from any filter stops the loop, so later filters are skipped.
 */
package ctd.net.rpc.server.filter.support;

import ctd.net.rpc.Invocation;
import ctd.net.rpc.Result;
import ctd.net.rpc.server.DispatcherFilter;

import java.util.List;

public class DefaultCompositeDispatcherFilter implements CompositeDispatcherFilter {

	private List<DispatcherFilter> filters;

	@Override
	public void before(Invocation invocation) {

		// A null list, meaning setFilters was never called, makes both phases do nothing.
		if (filters != null) {
			for (DispatcherFilter filter : filters) {
				filter.before(invocation);
			}
		}

	}

	@Override
	public void after(Result result) {

		if (filters != null) {
			for (DispatcherFilter filter : filters) {
				filter.after(result);
			}
		}

	}

	@Override
	public void setFilters(List<DispatcherFilter> filters) {
		// Keeps the caller's list itself rather than a copy, so later changes to that list change
		// which filters run.
		this.filters=filters;
	}

}
