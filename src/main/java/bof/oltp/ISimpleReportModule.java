/*
 * Marker module interface that adds no methods to IModule.
 */
package bof.oltp;

import bof.framework.IModule;

public interface ISimpleReportModule extends IModule {
}
