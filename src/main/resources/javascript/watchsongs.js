// Watch folder options: the fix songs and multi value scripts of the page do all the work
