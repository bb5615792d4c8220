# Sourced by MSPDotTrees after library(seqLogo): lets seqLogo::seqLogo take the position labels
# that MSPDotTrees passes for the logo of a split position. The labels are drawn below the logo
# instead of the x axis numbers.
local({
	orig <- seqLogo::seqLogo
	hacked <- function(pwm, ..., labels = NULL) {
		if (is.null(labels)) {
			orig(pwm, ...)
		} else {
			args <- list(...)
			args$xaxis <- FALSE
			do.call(orig, c(list(pwm), args))
			grid::grid.text(labels, x = grid::unit(0.5, "npc"), y = grid::unit(0.04, "npc"), gp = grid::gpar(fontsize = 40))
		}
	}
	utils::assignInNamespace("seqLogo", hacked, ns = "seqLogo")
})
