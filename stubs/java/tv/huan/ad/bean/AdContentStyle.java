// Stand-in for the Huan ad SDK (tv.huan.ad): the style of an ad's content, handed to
// AdsCallBack.requestSuccess. The stand-in serves no ads, so it never makes one.
package tv.huan.ad.bean;

public class AdContentStyle {
}
