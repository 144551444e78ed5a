// Stand-in for com.google.firebase.remoteconfig.ConfigUpdate (Firebase Remote Config): a pushed update;
// the stand-in never pushes one.
package com.google.firebase.remoteconfig;

public abstract class ConfigUpdate {
}
