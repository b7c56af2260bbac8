// Stand-in for the Splunk MINT SDK's log levels: only the one this app uses.
package com.splunk.mint;

public enum MintLogLevel {
    Error
}
