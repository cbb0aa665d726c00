// Stand-in for the Fabric client's kit type: written for this project from the app's calls,
// no vendor code. A kit is one part (here crash reporting) handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
