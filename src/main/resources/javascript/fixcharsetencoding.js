// Fix charset encoding options: the multi value script of the page does all the work
