// Undo changes options: the shared scripts (multi value options, cbDisableInput) do all the work
