/*
 * Empty marker interface with no methods for implementers to provide.
 */
package mtp.morningtec.com.overseas;

public interface IView {
}
