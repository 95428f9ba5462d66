package com.rennorel.summit;

public final class BuildConfig {
}
