package com.talnenia.connect.retrofit

/**
 * The backend's Call-style endpoints, used by screens that enqueue their own requests. The first
 * argument of each is the Authorization header, "Bearer " + the stored token.
 */
interface UserService {
}
