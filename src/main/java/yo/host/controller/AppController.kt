package yo.host.controller

/** The app's controller; loaded once at start-up. */
class AppController {
    var isLoaded = false
        internal set
}
