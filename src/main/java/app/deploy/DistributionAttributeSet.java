/*
 * Adds a distribution identifier and an app owner name to the base attribute contract.
 */
package app.deploy;

public interface DistributionAttributeSet extends BaseAttributeSet {
    public String distributionId();

    public String appOwnerName();
}
