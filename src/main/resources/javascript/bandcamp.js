// Bandcamp options: the shared scripts (artwork, multi value options) do all the work
