// Stand-in for the AWS SDK's Regions (the Kinesis recorder is not served here).
package com.amazonaws.regions;

public enum Regions {
    /**
     * Only one region exists here; the SDK's enum lists them all.
     */
    US_EAST_1
}
