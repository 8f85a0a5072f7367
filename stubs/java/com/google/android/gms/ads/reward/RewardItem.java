// Stand-in for the ad service's RewardItem (play-services-ads, served by no registry here).
package com.google.android.gms.ads.reward;

public class RewardItem {
}
