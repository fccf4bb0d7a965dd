/*
 * Declares a member-less type; its instances hold no data.
 */
package com.talnenia.connect.model.marketplace

class ImageGallery
