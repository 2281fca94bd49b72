// Obfuscated name of GSYVideoPlayer's GSYVideoOptionBuilder (the library is not served by any
// registry here; the stand-in is com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder).
package f.p.a.k

typealias a = com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
