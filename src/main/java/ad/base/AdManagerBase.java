/*
 * Empty abstract base type for ad managers, with no members.
 */
package ad.base;

public abstract class AdManagerBase {
}
