/*
 * DispatcherFilter that also accepts a list of filters to delegate to.
 */
package ctd.net.rpc.server.filter.support;

import ctd.net.rpc.server.DispatcherFilter;

import java.util.List;

public interface CompositeDispatcherFilter extends DispatcherFilter{

	public void setFilters(List<DispatcherFilter> filters);
}
