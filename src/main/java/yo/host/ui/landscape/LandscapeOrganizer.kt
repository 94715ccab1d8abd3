package yo.host.ui.landscape

/** The landscape organizer screen's model; nothing of it runs in this part of the app. */
class LandscapeOrganizer
