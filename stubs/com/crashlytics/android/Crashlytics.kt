// Stand-in for the Crashlytics kit of Fabric, a crash reporting service not rebuilt here.
package com.crashlytics.android

/**
 * Empty here, unlike the real kit, which has logging methods.
 */
class Crashlytics
