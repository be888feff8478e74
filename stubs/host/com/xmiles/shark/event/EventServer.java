// Stand-in for xmiles Shark's choice of event server.
package com.xmiles.shark.event;

public enum EventServer {
    SENSORS,
    THINKING_DATA
}
