package com.oblalor.android;

import com.oblalor.android.data.constant.DevConfigLib;

/**
 * App-level configuration; the shared settings are in DevConfigLib, and each module's own in its
 * subclass (e.g. SLDevConfig).
 */
public class DevConfig extends DevConfigLib {
}
