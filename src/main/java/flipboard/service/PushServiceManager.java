package flipboard.service;

/** Registers the device with a push service (FlavorModule chooses which). */
public abstract class PushServiceManager {
}
