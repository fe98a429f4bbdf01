/*
 * Marker interface with no methods; data source field listings return it.
 */
package bof.oltp;

public interface IBasicField{
}
