/*
 * Stand-in for com.denzcoskun.imageslider (no registry here serves it): one slide, its image's URL.
 */
package com.denzcoskun.imageslider.models

class SlideModel(val imageUrl: String? = null)
